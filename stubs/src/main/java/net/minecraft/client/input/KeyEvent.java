/*
 * Stand-in for Minecraft's KeyEvent (stubs/, not the real game).
 */
package net.minecraft.client.input;

/** A key press by GLFW key code. */
public record KeyEvent(int key) {
    /** GLFW's Escape. */
    public static final int ESCAPE = 256;
    /** GLFW's Backspace. */
    public static final int BACKSPACE = 259;

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
