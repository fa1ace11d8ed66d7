package team.minos.vantage;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifiers and helpers shared across Vantage.
 */
public final class Vantage {
    public static final String MOD_ID = "vantage";
    public static final String NAME = "Vantage";
    public static final Logger LOGGER = LoggerFactory.getLogger(NAME);

    private Vantage() {
    }

    /** A Vantage-namespaced resource id. */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * Developer mode is active when running in a development environment or
     * when the "vantage.dev" system property is set.
     */
    public static boolean isDeveloperMode() {
        // Boolean.getBoolean reads a JVM system property, so -Dvantage.dev=true turns developer
        // mode on; any value other than "true", ignoring case, leaves it off.
        return FabricLoader.getInstance().isDevelopmentEnvironment()
                || Boolean.getBoolean("vantage.dev");
    }
}
