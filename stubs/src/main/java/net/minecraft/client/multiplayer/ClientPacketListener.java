/*
 * Stand-in for Minecraft's ClientPacketListener (stubs/, not the real game).
 */
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The connection to the server: its player list. */
public final class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new HashMap<>();

    /** Adds a player to the list. */
    public void addPlayer(UUID id) {
        players.put(id, new PlayerInfo());
    }

    /** The player's entry, or null when not listed. */
    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }
}
