package team.minos.vantage;

import net.fabricmc.api.ClientModInitializer;

import team.minos.vantage.core.VantageCore;

/**
 * Fabric client entrypoint. All work is delegated to
 * {@link VantageCore#init()}.
 */
public final class VantageClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // A repeated call is ignored once init() has succeeded.
        VantageCore.init();
    }
}
