/*
 * Stand-in for Fabric Loader's FabricLoader (stubs/, not the real Fabric Loader).
 */
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;

/**
 * The loader: reads every {@code fabric.mod.json} on the class path (through the context class
 * loader), knows those mods plus {@code minecraft} and {@code fabricloader}, and runs the client
 * entrypoints.
 */
public final class FabricLoader {
    /** The version the stand-in game and loader report. */
    public static final String STAND_IN_VERSION = "stand-in";

    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<String> clientEntrypoints = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    /** Finds the mods for a game in gameDir; becomes the instance. */
    public static FabricLoader load(Path gameDir) throws IOException {
        FabricLoader loader = new FabricLoader(gameDir);
        loader.add("minecraft", STAND_IN_VERSION);
        loader.add("fabricloader", STAND_IN_VERSION);
        for (URL url : Collections.list(classLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                loader.add(json.get("id").getAsString(), json.get("version").getAsString());
                JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                if (entrypoints != null && entrypoints.has("client")) {
                    for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                        loader.clientEntrypoints.add(entry.getAsString());
                    }
                }
            }
        }
        instance = loader;
        return loader;
    }

    /** Makes each client entrypoint and calls its {@code onInitializeClient}. */
    public void runClientEntrypoints() throws ReflectiveOperationException {
        for (String name : clientEntrypoints) {
            Class<?> type = Class.forName(name, true, classLoader());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    /** The ids of every known mod. */
    public Collection<String> modIds() {
        return mods.keySet();
    }

    /** True only with the system property {@code fabric.development=true}. */
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** The game dir's {@code config} folder. */
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    private void add(String id, String version) {
        mods.put(id, new ModContainer(new ModContainer.ModMetadata(id, new ModContainer.Version(version))));
    }

    /** The class loader that sees the mods (Maven's exec:java sets it as the context loader). */
    public static ClassLoader classLoader() {
        return Thread.currentThread().getContextClassLoader();
    }
}
