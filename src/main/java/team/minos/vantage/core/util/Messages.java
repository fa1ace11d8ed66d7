package team.minos.vantage.core.util;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Feedback shown to the local player. */
public final class Messages {

    private Messages() {
    }

    /** Shows {@code text} in the player's chat; does nothing without a player. */
    public static void chat(Minecraft client, String text) {
        if (client.player != null) {
            client.player.displayClientMessage(Component.literal(text), false);
        }
    }
}
