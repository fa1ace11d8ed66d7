/*
 * Reads the installed Vantage, Minecraft and Fabric Loader versions from the Fabric loader's mod
 * metadata. detect builds the record, and toString renders it as the text that VantageCore logs at
 * startup.
 */
package team.minos.vantage.core;

import net.fabricmc.loader.api.FabricLoader;

import team.minos.vantage.Vantage;

/** The installed version of each component, read from the loader's metadata. */
public record VersionInfo(String modVersion, String minecraftVersion, String loaderVersion) {

    public static VersionInfo detect() {
        FabricLoader loader = FabricLoader.getInstance();
        return new VersionInfo(
                versionOf(loader, Vantage.MOD_ID),
                versionOf(loader, "minecraft"),
                versionOf(loader, "fabricloader"));
    }

    /**
     * An id the loader does not know yields "unknown" rather than an error, so detect still fills
     * every field.
     */
    private static String versionOf(FabricLoader loader, String modId) {
        return loader.getModContainer(modId)
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    @Override
    public String toString() {
        return Vantage.NAME + " " + modVersion + " on Minecraft " + minecraftVersion + " (Fabric Loader " + loaderVersion + ")";
    }
}
