/*
 * Stand-in for Minecraft's CharacterEvent (stubs/, not the real game).
 */
package net.minecraft.client.input;

/** A typed character (Unicode code point). */
public record CharacterEvent(int codepoint) {
}
