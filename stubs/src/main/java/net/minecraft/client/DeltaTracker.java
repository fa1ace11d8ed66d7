/*
 * Stand-in for Minecraft's DeltaTracker (stubs/, not the real game).
 */
package net.minecraft.client;

/** Frame timing handed to HUD elements; the stand-in's frames have none to tell. */
public final class DeltaTracker {
    /** The tracker every frame passes. */
    public static final DeltaTracker ZERO = new DeltaTracker();

    private DeltaTracker() {
    }
}
