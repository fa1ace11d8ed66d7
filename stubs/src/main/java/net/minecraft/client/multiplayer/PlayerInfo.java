/*
 * Stand-in for Minecraft's PlayerInfo (stubs/, not the real game).
 */
package net.minecraft.client.multiplayer;

/** A player-list entry: its latency. */
public final class PlayerInfo {
    private int latency;

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
