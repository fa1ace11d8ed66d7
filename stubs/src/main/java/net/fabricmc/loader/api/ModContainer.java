/*
 * Stand-in for Fabric Loader's ModContainer (stubs/, not the real Fabric Loader).
 */
package net.fabricmc.loader.api;

/** A loaded mod. */
public record ModContainer(ModMetadata metadata) {
    public ModMetadata getMetadata() {
        return metadata;
    }

    /** What fabric.mod.json says about the mod. */
    public record ModMetadata(String id, Version version) {
        public Version getVersion() {
            return version;
        }
    }

    /** A mod version. */
    public record Version(String text) {
        public String getFriendlyString() {
            return text;
        }
    }
}
