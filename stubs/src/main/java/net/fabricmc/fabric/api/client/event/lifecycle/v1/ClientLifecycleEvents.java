/*
 * Stand-in for Fabric API's ClientLifecycleEvents (stubs/, not the real Fabric API).
 */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Client lifecycle events. */
public final class ClientLifecycleEvents {
    /** Fired when the game is about to stop. */
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(listeners -> client -> {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onClientStopping(client);
        }
    });

    private ClientLifecycleEvents() {
    }

    /** Listener of {@link #CLIENT_STOPPING}. */
    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
