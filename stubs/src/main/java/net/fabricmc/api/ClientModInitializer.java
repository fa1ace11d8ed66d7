/*
 * Stand-in for Fabric Loader's ClientModInitializer (stubs/, not the real Fabric Loader).
 */
package net.fabricmc.api;

/** A mod's client entrypoint, named under {@code entrypoints.client} in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
