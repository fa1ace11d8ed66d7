/*
 * Stand-in for Fabric API's ClientTickEvents (stubs/, not the real Fabric API).
 */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Client tick events. */
public final class ClientTickEvents {
    /** Fired at the end of every client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onEndTick(client);
        }
    });

    private ClientTickEvents() {
    }

    /** Listener of {@link #END_CLIENT_TICK}. */
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
